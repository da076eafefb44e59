package com.ixtafen.unity.firebase.cruise;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int ext_facebook_app_id = 2132017402;

    public static final int ext_facebook_client_token = 2132017403;

    public static final int ext_facebook_login_protocol_scheme = 2132017404;

    public static final int ext_google_id_token = 2132017405;

    public static final int notification_channel_id = 2132017624;

    private string() {
    }
  }
}
