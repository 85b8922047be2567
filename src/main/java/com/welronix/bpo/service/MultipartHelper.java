/*
 * Builds multipart form bodies for OkHttp uploads. Every file becomes a part under the same key,
 * named after the file and typed with the single media type given. Each extra param then follows
 * as a plain field part. The single-file method wraps its file in a list and delegates.
 */
package com.welronix.bpo.service;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartHelper {

  public static final MediaType mediaTypeJpeg = MediaType.parse("image/jpeg");
  public static final MediaType mediaTypePng = MediaType.parse("image/png");
  public static final MediaType mediaTypeOctetStream = MediaType.parse("application/octet-stream");
  public static final MediaType mediaTypeText = MediaType.parse("text/plain");

  /**
   * 构建表单请求body
   *
   * @param key       参数key
   * @param files     参数值
   * @param mediaType 静态变量里的mediatype
   * @param params    附加参数
   */
  public static MultipartBody buildMultipartFromFiles(String key, List<File> files, MediaType mediaType, Map<String, String> params) {
    MultipartBody.Builder builder = new MultipartBody.Builder();
    builder.setType(MultipartBody.FORM);

    // Null files or params are skipped, but OkHttp's builder refuses to build a body with no
    // parts, so at least one of them must be supplied.
    if (null != files) {
      for (File f : files) {
        // A file-backed body reads the file when the request is written, not at this point.
        RequestBody r = RequestBody.create(mediaType, f);
        builder.addFormDataPart(key, f.getName(), r);
      }
    }
    if (null != params) {
      for (String s : params.keySet()) {
        builder.addFormDataPart(s, params.get(s));
      }
    }

    return builder.build();
  }

  public static MultipartBody buildMultipartFromFile(String key, File f, MediaType mediaType, Map<String, String> params) {
    List<File> l = null;
    if (null != f) {
      l = new ArrayList<>();
      l.add(f);
    }
    return buildMultipartFromFiles(key, l, mediaType, params);
  }
}
