/*
 * Implemented by types that expose a nullable Boolean enabled flag.
 */
package com.galvozo.netcapsule.vad.beans;

public interface IAdEnable {
    Boolean getEnable();
}
