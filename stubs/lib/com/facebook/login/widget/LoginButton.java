// Stand-in for the Facebook SDK's LoginButton: a click signs in the test identity (FacebookSdk.setTestIdentity), else cancels.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

public class LoginButton extends Button implements View.OnClickListener {
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(this);
    }

    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            return;
        }
        // Opens no Facebook login: the test identity signs in at once, or the login cancels;
        // permissions, fragment and callback manager are ignored.
        AccessToken token = FacebookSdk.getTestAccessToken();
        if (token == null) {
            mCallback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(token);
        mCallback.onSuccess(new LoginResult());
    }
}
