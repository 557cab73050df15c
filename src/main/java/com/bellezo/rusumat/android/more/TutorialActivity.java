package com.bellezo.rusumat.android.more;

import com.bellezo.rusumat.android.intro.IntroActivity;

/**
 * The intro pages, shown again from inside the app (the More menu, the reader's menu). Past the
 * last page a signed-in user goes back to where he came from.
 */
public class TutorialActivity extends IntroActivity {
}
