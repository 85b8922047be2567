// Stand-in for the ID-card text-recognition engine. The tree holds no such engine (the capture
// activity that used it is missing) and none can be had. Like a camera, it is a device: this plain
// stand-in reads no pixels; it "recognises" the card held in front of the camera, set with
// putCardInView(front, back). With no card side in view it recognises nothing (null).
package com.solmero.android.ocr.engine;

public class IDCardOcrEngine {

    /** Text fields of the card's front (portrait) side. */
    public static class Front {
        public String name;
        public String idNumber;
        public String address;
        public String birth;
        public String sex;
        public String nation;
    }

    /** Text fields of the card's back (emblem) side. */
    public static class Back {
        public String office;
        public String validDate;
    }

    private static Front frontInView;
    private static Back backInView;

    /** The card held in front of the camera; either side may be null. */
    public static void putCardInView(Front front, Back back) {
        frontInView = front;
        backInView = back;
    }

    /** Reads the front side from the captured image; null when no front side is seen. */
    public static Front recognizeFront(String imagePath) {
        return frontInView;
    }

    /** Reads the back side from the captured image; null when no back side is seen. */
    public static Back recognizeBack(String imagePath) {
        return backInView;
    }
}
