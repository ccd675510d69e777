package com.jaltanex.multibible.data.entity;

/** An entry of assets/data_audio.json */
public class AudioEntity {
}
