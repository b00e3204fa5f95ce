/*
 * Holds one location fix (coordinates, accuracy, heading and address parts) and converts it to and
 * from JSON through the shared Gson instance from VolleyRequest. creatString writes a model as
 * JSON text, and creatInfo reads such text back into a new model. getProvinceAbbreviation stands
 * apart from the other methods: it looks up a one-character short form for a province name in a
 * fixed table.
 */
package com.torleren.saas.baidulbs;

import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.utils.StringUtil;

/**
 * 描述	      定位实体
 */
public class LocationModel {
    public double lat;    // 纬度
    public double lon;    // 经度
    public float accuracy;  // 定位误差范围
    public float direction;   // 方向/度
    public String address;   // 全地址
    public String city;   // 城市
    public String city_code;   // 城市代号
    public String province;   // 省份
    public String provinceAbbreviation;//省份简称
    @Override
    public String toString() {
        // The text form lists every field except provinceAbbreviation.
        return "LocationModel{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", accuracy=" + accuracy +
                ", direction=" + direction +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", city_code='" + city_code + '\'' +
                ", province='" + province + '\'' +
                '}';
    }

    public static String creatString(LocationModel model){
        // A null model becomes the empty string, not the JSON literal null.
        if (model == null)return "";
        return VolleyRequest.getGsonInstance().toJson(model);
    }

    public static LocationModel creatInfo(String json){
        // Input that StringUtil.isEmpty accepts gives null without calling Gson; anything else
        // goes to Gson, which throws on malformed JSON.
        return StringUtil.isEmpty(json)? null: VolleyRequest.getGsonInstance().fromJson(json,LocationModel.class);
    }

    public static String getProvinceAbbreviation(String province){
        // Each entry is a full name with its one-character short form appended as the last
        // character.
        String provinces[]={"北京市京","四川省川","福建省闽","天津市津","上海市沪","重庆市渝","河北省冀","河南省豫","云南省云","辽宁省辽","黑龙江省黑","湖南省湘","安徽省皖","山东省鲁","新疆维吾尔自治区新","江苏省苏","浙江省浙","江西省赣","湖北省鄂","广西壮族自治区桂","甘肃省甘","山西省晋","内蒙古自治区蒙","陕西省陕","吉林省吉","贵州省贵","广东省粤","青海省青","西藏自治区藏","宁夏回族自治区宁","海南省琼","台湾省台"};
        String abbreviation="";
        // Scans in array order and stops at the first entry for which StringUtil.has(entry,
        // province) holds, so if several entries match, the earlier one wins.
        for (int i=0;i<provinces.length;i++){
            if (StringUtil.has(provinces[i],province)){
                // Takes only the final character: an entry of n characters gives substring(n-1).
                abbreviation=provinces[i].substring(provinces[i].length()-1);
                break;
            }
        }
        // Stays the empty string when no entry matched.
        return abbreviation;
    }
}
