/*
 * Wraps a cellphone number in a one-field POST form aimed at ConfigUtil's SMS-number URL and
 * exposes it as a NetWorkRequest.
 */
package com.velnevik.icolleague2.icinit.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetSmsNumRequest implements NetWorkRequest {
   
   private Request.Builder rqtBuilder;
   private Object webCallBack;
   
   public GetSmsNumRequest(String cellphone) {

      FormBody.Builder formBody = new FormBody.Builder();
      formBody.add("cellphone", cellphone);

      // The tag is the simple class name, "GetSmsNumRequest", and it can be read back from each
      // built Request through tag().
      rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSMSNumUrl()).post(formBody.build()).tag(this.getClass().getSimpleName());
   }
   
   @Override
   public Request getRequest() {
      // Each call builds a new Request, and headers added afterwards reach only later builds.
      return rqtBuilder.build();
   }

   @Override
   public void addHeader(String key, String value) {
      rqtBuilder.addHeader(key, value);
   }

   public void setWebCallBack(Object webCallBack) {
      this.webCallBack = webCallBack;
   }
   
   public Object getWebCallBack() {
      return this.webCallBack;
   }
   
}
