package com.jaltanex.multibible.data.entity;

/** What the data server says is new */
public class WhatNewEntity {
}
