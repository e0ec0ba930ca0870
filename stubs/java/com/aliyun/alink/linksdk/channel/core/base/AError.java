// Stand-in for the push channel's error.
package com.aliyun.alink.linksdk.channel.core.base;

public class AError {
    public int code;
    public String msg;
}
