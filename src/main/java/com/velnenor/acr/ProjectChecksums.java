/*
 * Holds one constant string that identifies the build of this project.
 */
package com.velnenor.acr;

/**
 * Build identification of the project.
 */
public final class ProjectChecksums {

    public static final String TrackTv_checksum = "75dd09eaa764e1a0ad2d3c42e5257c3f8982c61d:"
            + "NOBRANCH:KK-LAGAN-141027-1156:builduser@buildhost.example:151116-16.51.16-CET";
}
