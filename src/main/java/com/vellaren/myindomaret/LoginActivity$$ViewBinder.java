/*
 * Binds LoginActivity's views for ButterKnife. bind looks up each view by id, casts the two input
 * fields into etEmail and etPassword, and attaches click listeners that call toRegistration,
 * toForgotPassword and processLogin on the target. Each listener is a DebouncingOnClickListener,
 * which ButterKnife uses to ignore rapid repeat clicks.
 */
package com.vellaren.myindomaret;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field or method
    // in its message.
    view = finder.findRequiredView(source, R.id.login_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.login_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.login_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.login_btnRegistrasi, "method 'toRegistration'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(
        View p0
      ) {
        target.toRegistration();
      }
    });
    view = finder.findRequiredView(source, R.id.login_txtResetPassword, "method 'toForgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(
        View p0
      ) {
        target.toForgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.login_btnLogin, "method 'processLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override 
      public void doClick(
        View p0
      ) {
        target.processLogin();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.etPassword = null;
  }
}
