// Stand-in for the Facebook SDK's login button: a plain Button whose click starts the stand-in login.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private Fragment fragment;
    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label stays fixed; the real button switches to a log-out label while a user is
        // signed in.
        setText("Log in with Facebook");
        setOnClickListener(v -> {
            if (fragment != null) {
                LoginManager.getInstance().logInWithReadPermissions(fragment, readPermissions);
            } else {
                LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
