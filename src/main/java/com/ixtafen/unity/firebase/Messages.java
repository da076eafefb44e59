/*
 * Tags broadcast intents with a message type so one receiver can tell them apart. The same
 * constant string serves as the intent action, the filter action and the extra key holding the
 * type, and a Firebase messaging token can travel in a "token" extra.
 */
package com.ixtafen.unity.firebase;

import android.content.Intent;
import android.content.IntentFilter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class Messages {

  private static final String KEY = "*MessageType*";

  public static int getIntentType(Intent intent) {
    // Intents with any other action, or with no type extra, read as UNKNOWN.
    if (KEY.equals(intent.getAction())) {
      return intent.getIntExtra(KEY, Type.UNKNOWN);
    }
    return Type.UNKNOWN;
  }

  public static IntentFilter makeIntentFilter() {
    return new IntentFilter(KEY);
  }

  public static Intent addToIntent(Intent intent, @Type int messageType) {
    // Overwrites any action the intent already had.
    intent.setAction(KEY);
    intent.putExtra(KEY, messageType);
    return intent;
  }

  public static Intent makeIntentFirebaseMessageToken(String token) {
    Intent intent = new Intent(KEY);
    intent.putExtra(KEY, Type.FIREBASE_MESSAGE_TOKEN);
    intent.putExtra("token", token);
    return intent;
  }

  public static String getFirebaseMessageTokenFromIntent(Intent intent) {
    if (getIntentType(intent) != Type.FIREBASE_MESSAGE_TOKEN) {
      return null;
    }
    return intent.getStringExtra("token");
  }

  @Documented
  @Retention(RetentionPolicy.CLASS)
  @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
  public @interface Type {
    int UNKNOWN = 0;
    int FIREBASE_MESSAGE_BODY = 1;
    int FIREBASE_MESSAGE_TOKEN = 2;
  }

}
