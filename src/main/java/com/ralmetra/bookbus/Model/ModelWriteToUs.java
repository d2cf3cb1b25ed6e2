/*
 * Mutable holder for a category id and value plus lists of sub-category ids and values.
 */
package com.ralmetra.bookbus.Model;

import java.util.ArrayList;

public class ModelWriteToUs {

    String catId,catVal;
    ArrayList<String> subCatId;
    ArrayList<String> subCatVal;

    public void setCategryId(String catId){
        this.catId=catId;
    }

    public void setCategryvalue(String catVal){
        this.catVal=catVal;
    }

    /**
     * Stores the list reference itself. The id and value lists are set independently, and nothing
     * here keeps their sizes matched; both stay null until set.
     */
    public void setSubCategoryId(ArrayList<String> subCatId){
        this.subCatId=subCatId;
    }

    public void setSubcategoryValue(ArrayList<String> subCatVal){
        this.subCatVal=subCatVal;
    }

    public String getCategoryId() {
        return catId;
    }

    public String getCategoryValue() {
        return catVal;
    }

    public ArrayList<String> getSubCategoryId() {
        return subCatId;
    }

    public ArrayList<String> getSubCategoryValue() {
        return subCatVal;
    }
}
