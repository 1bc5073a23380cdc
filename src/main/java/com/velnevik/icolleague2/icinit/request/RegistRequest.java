/*
 * Sends cellphone, password and smsCode as a plain POST form to ConfigUtil's registration URL,
 * tagged with the class's simple name. This class adds the password as given, with no encoding.
 */
package com.velnevik.icolleague2.icinit.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class RegistRequest implements NetWorkRequest {
   
   private Request.Builder rqtBuilder;
   private Object webCallBack;
   
   public RegistRequest(String cellphone, String password, String smsCode) {

      FormBody.Builder formBody = new FormBody.Builder();
      formBody.add("cellphone", cellphone);
      formBody.add("password", password);
      formBody.add("smsCode", smsCode);

      rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getRegistUrl()).post(formBody.build()).tag(this.getClass().getSimpleName());
   }
   
   @Override
   public Request getRequest() {
      // Every call returns a fresh Request, and headers from addHeader apply only to builds made
      // after they were added.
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
