/*
 * SAX handler that turns the nested province, city and district elements into a tree of models. It
 * keeps the most recently opened province and city, so each city is added to the last province and
 * each district to the last city before it. Only start tags are handled, and elements with any
 * other name are ignored. After SAXParser.parse returns, getDataList gives the finished list.
 */
package com.zaldemex.beautician.ui.home.beautician_register.bean;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/province_data.xml：
 * province(name) > city(name, zipcode) > district(name, zipcode)
 */
public class XmlParserHandler extends DefaultHandler {
    private List<ProvinceModel> provinceList = new ArrayList<>();
    private ProvinceModel provinceModel;
    private CityModel cityModel;

    /**
     * Returns the handler's own list, so it should be read after parsing has finished.
     */
    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("province")) {
            provinceModel = new ProvinceModel();
            provinceModel.setName(attributes.getValue("name"));
            provinceList.add(provinceModel);
        } else if (qName.equals("city")) {
            cityModel = new CityModel();
            cityModel.setName(attributes.getValue("name"));
            cityModel.setZipcode(attributes.getValue("zipcode"));
            // A city element that appears before any province would meet a null provinceModel here
            // and throw.
            provinceModel.getCityList().add(cityModel);
        } else if (qName.equals("district")) {
            DistrictModel districtModel = new DistrictModel();
            districtModel.setName(attributes.getValue("name"));
            districtModel.setZipcode(attributes.getValue("zipcode"));
            // In the same way, a district must come after a city, or cityModel is null.
            cityModel.getDistrictList().add(districtModel);
        }
    }
}
