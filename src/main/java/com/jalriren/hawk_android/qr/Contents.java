/*
 * Holds the barcode content type names and the key lists and key that encoding code reads; every
 * member is static and package-private, so callers read them without creating an instance.
 */
package com.jalriren.hawk_android.qr;

import java.util.ArrayList;
import java.util.List;

/**
 * Type names and key lists used when encoding barcode contents.
 */
class Contents {

   static class Type {
        // Plain text.
        static String TEXT = "Text";

        // An email address.
        static String EMAIL = "Email";

        // A phone number.
        static String PHONE = "Phone";

        // An SMS number.
        static String SMS = "SMS";

        // A contact.
        static String CONTACT = "Contact";

        // A location.
        static String LOCATION = "Location";
    }


    /**
     * Both lists start empty and nothing here fills them, so any entries come from other code in
     * the package.
     */
    static List<String> EMAIL_KEYS = new ArrayList<>();
    static List<String> PHONE_KEYS = new ArrayList<>();

    static String URL_KEY = "";



}
