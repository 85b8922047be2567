package com.solmero.android.ocr.facedetect.event;

import android.os.Parcelable;

/**
 * define all events belongs to face detect component.
 */

public interface IEvent extends Parcelable {
}
