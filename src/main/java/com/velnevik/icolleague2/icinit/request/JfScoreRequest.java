/*
 * Posts a signed form to the xhb/busi/jfscore path under ConfigUtil's domain, carrying czyU, a
 * fixed type and a sign field.
 */
package com.velnevik.icolleague2.icinit.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.MD5;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class JfScoreRequest implements NetWorkRequest {
   
   private Request.Builder rqtBuilder;
   private Object webCallBack;
   /**
    * Text placed between type and czydm when the sign is computed; it is never added to the form
    * itself.
    */
   private String KEY = "YOUR_SIGN_KEY";
   
   public JfScoreRequest(String czydm) {

      FormBody.Builder formBody = new FormBody.Builder();
      String type = "jf_register";
      // The order type, KEY, czydm matters, since any other order gives a different hash. For one
      // czydm the sign is the same on every call.
      String sign = MD5.encrypt32(type + KEY + czydm);//MD5算法 参数type + key + czydm
      
      formBody.add("czyU", czydm);
      formBody.add("type", type);
      formBody.add("sign", sign);
            
      // The domain and path are joined with no separator, so the domain value must end in "/" for
      // the path to come out right.
      String url = ConfigUtil.getInst().getXmasDomain() + "xhb/busi/jfscore";
      
      rqtBuilder = new Request.Builder().url(url).post(formBody.build()).tag(this.getClass().getSimpleName());

   }
   
   @Override
   public Request getRequest() {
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
