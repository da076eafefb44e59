package com.ixtafen.pool;

public final class R {
  private R() {
  }

  public static final class raw {
    public static final int pool_value_mapping = 2131951629;

    private raw() {
    }
  }

  public static final class string {
    public static final int sp_tag = 2132017717;

    private string() {
    }
  }
}
