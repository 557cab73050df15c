// Stand-in for the Facebook SDK's callback manager: the login stand-in answers the registered callback itself.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** No Facebook activity is started here, so no activity result is Facebook's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
