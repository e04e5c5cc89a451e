/*
 * Serializable record of one qualification certificate: its id and its image paths. The static
 * parse method builds it from a JSON object, reading cert_img as a single string and turning it
 * into a list through StringUtils.getUrl.
 */
package com.zaldemex.beautician.model;

import com.zaldemex.beautician.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeauticianInfoCert implements Serializable {

    /**
     * cert_img : ["resources\/Upload\/certifications\/b7x2d.JPG","resources\/Upload\/certifications\/t81xn.JPG","resources\/Upload\/certifications\/63cn8.JPG"]
     * cert_id : 5
     */
    /**
     * 资格证图集
     */
    private List<String> cert_img = new ArrayList<>();
    /**
     * 资格证id
     */
    private String cert_id;

    /**
     * Throws JSONException when cert_id or cert_img is absent, as org.json getString does, so no
     * half-filled object is returned; the image string is read before the id.
     */
    public static BeauticianInfoCert parseBeauticianInfoCert (JSONObject jsonObject) throws JSONException {
        BeauticianInfoCert beauticianInfoCert = new BeauticianInfoCert();
        beauticianInfoCert.setCert_img(StringUtils.getUrl(jsonObject.getString("cert_img")));
        beauticianInfoCert.setCert_id(jsonObject.getString("cert_id"));
        return beauticianInfoCert;
    }

    public String getCert_id() {
        return cert_id;
    }

    public void setCert_id(String cert_id) {
        this.cert_id = cert_id;
    }

    public List<String> getCert_img() {
        return cert_img;
    }

    public void setCert_img(List<String> cert_img) {
        this.cert_img = cert_img;
    }
}
