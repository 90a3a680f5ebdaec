// Stand-in for the WeChat SDK's sign-in request and answer. WeChat's web API that gives the
// signed-in user's profile can't be had, so the answer carries the local user's name and picture.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String nickname;
        public String headimgurl;
    }
}
