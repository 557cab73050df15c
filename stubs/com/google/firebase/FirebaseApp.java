// Stand-in for Firebase's app setup: the Firebase stand-ins need no setup and reach no server.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static void initializeApp(Context context) {
    }
}
