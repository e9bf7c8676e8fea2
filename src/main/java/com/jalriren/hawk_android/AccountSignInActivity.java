package com.jalriren.hawk_android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.helpers.UIHelper;
import com.jalriren.rules.RuleUtil;

import java.util.Map;

/**
 * The sign-in screen: signs the driver in, creates an account or asks for a password reset on the
 * fleet server. A sign-in or a new account keeps the server's reply (Singleton.signIn) and closes
 * the screen with RESULT_OK; a refusal shows the server's message.
 */
public class AccountSignInActivity extends AppCompatActivity {
    static final String TAG = AccountSignInActivity.class.getName();

    private Singleton singleton;
    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_sign_in);
        singleton = Singleton.getInstance();

        emailInput = (EditText) findViewById(R.id.emailInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);

        ((Button) findViewById(R.id.signInButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundMultiTaskHelper.execute(new doSignIn(false));
            }
        });
        ((Button) findViewById(R.id.createAccountButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundMultiTaskHelper.execute(new doSignIn(true));
            }
        });
        ((Button) findViewById(R.id.forgotPasswordButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundMultiTaskHelper.execute(new doForgotPassword());
            }
        });
    }

    /**
     * The server's message: its reply's "message" when the reply is a JSON object holding one,
     * else the reply as it came; a request that got no reply says there is no connection.
     */
    private String serverMessage(APIConnect.APIConnectResponseObject response) {
        if (response.responseCode == APIConnect.CONNECT_ERROR)
            return getString(R.string.no_internet_connection);
        try {
            Map reply = new ObjectMapper().readValue(response.responseContent, Map.class);
            if (reply.get("message") != null)
                return String.valueOf(reply.get("message"));
        } catch (Exception e) {
            RuleUtil.e(TAG, "not a JSON reply: " + response.responseContent);
        }
        return response.responseContent;
    }

    private class doSignIn extends AsyncTask<String, Void, APIConnect.APIConnectResponseObject> {
        private final boolean createAccount;
        private final String email, password;

        doSignIn(boolean createAccount) {
            this.createAccount = createAccount;
            email = emailInput.getText().toString().trim();
            password = passwordInput.getText().toString();
        }

        @Override
        protected APIConnect.APIConnectResponseObject doInBackground(String... params) {
            APIConnect apiConnect = new APIConnect();
            return createAccount ? apiConnect.createAccount(email, password) : apiConnect.signIn(email, password);
        }

        @Override
        protected void onPostExecute(APIConnect.APIConnectResponseObject response) {
            if (response.responseCode == 200) {
                try {
                    singleton.signIn(new ObjectMapper().readValue(response.responseContent, Map.class));
                    setResult(RESULT_OK);
                    finish();
                    return;
                } catch (Exception e) {
                    RuleUtil.exception(TAG, "signIn", e);
                }
            }
            UIHelper.showAlert(AccountSignInActivity.this,
                    getString(createAccount ? R.string.create_account : R.string.sign_in), serverMessage(response));
        }
    }

    private class doForgotPassword extends AsyncTask<String, Void, APIConnect.APIConnectResponseObject> {
        private final String email = emailInput.getText().toString().trim();

        @Override
        protected APIConnect.APIConnectResponseObject doInBackground(String... params) {
            return new APIConnect().forgotPassword(email);
        }

        @Override
        protected void onPostExecute(APIConnect.APIConnectResponseObject response) {
            UIHelper.showAlert(AccountSignInActivity.this, getString(R.string.forgot_password), serverMessage(response));
        }
    }
}
