/*
 * Plain holder for two public string fields, iprotocoltype and stridentitykey, with no behavior.
 */
package com.velnevik.icolleague2.utils.initdata;

public class WebGatewayBean {
    public String iprotocoltype;
    public String stridentitykey;
}
