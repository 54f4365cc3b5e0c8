/*
 * The kinds of consumer a usage entry can be charged to.
 */
package com.vivo.power.model;

/**
 * What a power entry is charged to: one app, or a hardware category.
 */
public enum DrainType {
    IDLE, CELL, PHONE, WIFI, BLUETOOTH, SCREEN, APP, CPU, MOBILEDATA, SENSOR, GPU
}
