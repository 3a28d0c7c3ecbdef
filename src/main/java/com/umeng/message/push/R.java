package com.umeng.message.push;

public final class R {
  /**
   * Create a private constructor so that this class can not be instantiated
   */
  private R() {
  }

  /**
   * xml contains overall definitions local variable of xml file resources in the directory
   */
  public static final class xml {
    public static final int network_security_config = 0x7f140002;
    /**
     * Create a private constructor so that this class can not be instantiated
     */
    private xml() {
    }
  }

  /**
   * style contains overall definitions local variable of style resources
   */
  public static final class style {
    public static final int UPushNotifyActivity = 0x7f120228;
    /**
     * Create a private constructor so that this class can not be instantiated
     */
    private style() {
    }
  }

  /**
   * layout contains overall definitions local variable of layout resources
   */
  public static final class layout {
    /**
     * Custom bar image notification layout
     */
    public static final int upush_bar_image_notification = 2131493256;

    /**
     * Custom notification layout
     */
    public static final int upush_notification = 2131493257;
    /**
     * Create a private constructor so that this class can not be instantiated
     */
    private layout() {
    }
  }

  public static final class id {
    /**
     * Custom notification picture
     */
    public static final int notification_bar_image = 0x7f0902b3;

    /**
     * Custom notification large icon
     */
    public static final int notification_large_icon1 = 0x7f0902b4;

    /**
     * Custom notification large icon
     */
    public static final int notification_large_icon2 = 0x7f0902b5;

    /**
     * Custom notification prompt copy
     */
    public static final int notification_text = 0x7f0902b8;

    /**
     * Custom notification title
     */
    public static final int notification_title = 0x7f0902b9;
    public static final int upush_notification1 = 0x7f0904d2;
    public static final int upush_notification2 = 0x7f0904d3;
    /**
     * Create a private constructor so that this class can not be instantiated
     */
    private id() {
    }
  }
}
