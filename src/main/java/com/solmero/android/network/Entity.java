package com.solmero.android.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Marker of the JSON entities the APIs return. Fields the server adds that an entity does not
 * hold are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Entity extends Serializable {
}
