package com.ixtafen.sdkx;

public final class R {
  private R() {
  }

  public static final class bool {
    public static final int dummy_bool = 2131034115;

    private bool() {
    }
  }

  public static final class drawable {
    public static final int sdkx_close = 2131231415;

    private drawable() {
    }
  }

  public static final class fraction {
    public static final int sdk_dialog_width_percent = 2131361793;

    private fraction() {
    }
  }

  public static final class integer {
    public static final int dummy_integer = 2131492873;

    private integer() {
    }
  }

  public static final class string {
    public static final int com_crashlytics_android_build_id = 2132017225;

    public static final int dummy_string = 2132017279;

    public static final int sdkX_account = 2132017666;

    public static final int sdkX_adLtvKey = 2132017667;

    public static final int sdkX_adjustId = 2132017669;

    public static final int sdkX_admobId = 2132017670;

    public static final int sdkX_amazon_appId = 2132017671;

    public static final int sdkX_amazon_bannerId = 2132017672;

    public static final int sdkX_amazon_bannerId2 = 2132017673;

    public static final int sdkX_appId = 2132017674;

    public static final int sdkX_appKey = 2132017675;

    public static final int sdkX_appSecret = 2132017676;

    public static final int sdkX_bannerBizId = 2132017677;

    public static final int sdkX_bannerId = 2132017678;

    public static final int sdkX_custom_account = 2132017679;

    public static final int sdkX_custom_email = 2132017680;

    public static final int sdkX_easId = 2132017681;

    public static final int sdkX_ixtafen_app_id = 2132017682;

    public static final int sdkX_facebookId = 2132017684;

    public static final int sdkX_facebookToken = 2132017685;

    public static final int sdkX_hotInterstitialId = 2132017686;

    public static final int sdkX_interstitialBizId = 2132017687;

    public static final int sdkX_interstitialId = 2132017688;

    public static final int sdkX_mediaId = 2132017690;

    public static final int sdkX_mintegral_appId = 2132017691;

    public static final int sdkX_mintegral_appKey = 2132017692;

    public static final int sdkX_nativeId = 2132017693;

    public static final int sdkX_pangle_appId = 2132017694;

    public static final int sdkX_single_activity = 2132017696;

    public static final int sdkX_splashBizId = 2132017697;

    public static final int sdkX_splashDesc = 2132017698;

    public static final int sdkX_splashId = 2132017699;

    public static final int sdkX_splashTitle = 2132017700;

    public static final int sdkX_umengId = 2132017704;

    public static final int sdkX_umengPushSecret = 2132017705;

    public static final int sdkX_videoBizId = 2132017706;

    public static final int sdkX_videoId = 2132017707;

    private string() {
    }
  }

  public static final class style {
    public static final int SdkX_FullScreenDialog = 2132083117;

    private style() {
    }
  }

  public static final class xml {
    public static final int dummy_paths = 2132213762;

    private xml() {
    }
  }
}
