/*
 * Registers a new phone from the login screen. It asks the test server for a code, picks a college
 * on the college list screen, and submits the code, student number and password. It then checks
 * the stored customer and logs in with the new account.
 */
package com.bellerel.fastorder.Activities.User;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Home.CollegeSelectActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

    @Test
    public void newStudentRegistersAndLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login.findViewById(R.id.rl_option));
        RegisterActivity register = follow(RegisterActivity.class);
        View form = register.getWindow().getDecorView();
        type(form, R.id.et_phone, "13800000009");
        tap(form.findViewById(R.id.bt_getCode));
        idleUntil(() -> server.state().lastCode("13800000009") != null);

        tap(form.findViewById(R.id.rl_select_college));
        CollegeSelectActivity college = follow(CollegeSelectActivity.class);
        RecyclerView list = college.findViewById(R.id.rv_college);
        // Waits until the list is filled from the server, so that a row can be clicked.
        idleUntil(() -> list.getChildCount() > 0);
        clickText(list, "南开大学");
        // Robolectric does not feed a started screen's result back by itself, so returnResult
        // hands the chosen college to the register form.
        returnResult(register, college);
        assertEquals("南开大学", ((TextView) form.findViewById(R.id.tv_university)).getText().toString());

        type(form, R.id.et_code, server.state().lastCode("13800000009"));
        type(form, R.id.et_schoolNum, "1812345");
        type(form, R.id.et_pwd, "abcdef");
        tap(form.findViewById(R.id.bt_register));
        idleUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject customer = server.state().find("customers", "phone", "13800000009");
        assertEquals("南开大学", customer.get("school").getAsString());
        // The student number is stored in the customer's code field.
        assertEquals("1812345", customer.get("code").getAsString());

        Thread.sleep(310);
        logIn(login, "13800000009", "abcdef");
    }
}
