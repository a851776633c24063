package com.tortavik.lens.helpers;

public final class R {
  public static final class drawable {
    public static final int background_alerts_view_tortavik_lens = 0x7f08008f;

    public static final int ic_tortavik_lens_cancel = 0x7f08029f;

    public static final int ic_tortavik_lens_close_black = 0x7f0802a6;

    public static final int ic_tortavik_lens_file_upload = 0x7f0802bc;

    public static final int ic_tortavik_lens_xmark = 0x7f080300;
  }

  public static final class id {
    public static final int dialog_background = 0x7f0a00e3;

    public static final int dialog_button = 0x7f0a00e4;

    public static final int dialog_message = 0x7f0a00e5;

    public static final int dialog_title = 0x7f0a00e6;
  }

  public static final class layout {
    public static final int dialog_custom_layout = 0x7f0c003a;
  }

  public static final class string {
    public static final int tortavik_lens_cancel = 0x7f120168;

    public static final int tortavik_lens_extract = 0x7f1201ab;

    public static final int tortavik_lens_extract_in_process = 0x7f1201ac;

    public static final int tortavik_lens_partner_body = 0x7f1201db;

    public static final int tortavik_lens_partner_ok = 0x7f1201dc;

    public static final int tortavik_lens_partner_title = 0x7f1201dd;

    public static final int tortavik_lens_upload = 0x7f120209;

    public static final int tortavik_lens_uploading = 0x7f12020a;

    public static final int tortavik_lens_uploading_document_in_process = 0x7f12020d;

    public static final int tortavik_lens_uploading_document_in_processing = 0x7f12020e;
  }
}
