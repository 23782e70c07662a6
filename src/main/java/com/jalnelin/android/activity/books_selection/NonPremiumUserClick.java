/*
 * Click handler that opens AllPremiumPlansActivity from the given context. The context is held
 * weakly, so the listener does not keep it alive, and a click after it is cleared does nothing.
 */
package com.jalnelin.android.activity.books_selection;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalnelin.android.activity.user.AllPremiumPlansActivity;

import java.lang.ref.WeakReference;

class NonPremiumUserClick implements View.OnClickListener {

  private WeakReference<Context> context;

  NonPremiumUserClick(Context context) {
    this.context = new WeakReference<>(context);
  }

  @Override
  public void onClick(View v) {
    if (context.get() != null) {
      context.get().startActivity(new Intent(context.get(), AllPremiumPlansActivity.class));
    }
  }
}
