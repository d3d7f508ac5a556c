/*
 * Holds one bill's fields and formats them for display. The value is grouped with the default
 * locale's separators, and the detail string is parsed as a JSON array into printable lines. Only
 * the state flag can change after construction, through setState.
 */
package com.solrelix.solrelix.Bill;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillItem{
    private String code;
    private int value;
    private String type;
    private String fecha;
    private String detalle;
    private String extra_info;
    private boolean is_anulada;
    public String identidad;

    public BillItem(String code, int value, String type, String fecha, String detalle, String identidad, String extra_info, boolean is_anulada){
        this.code = code;
        this.value = value;
        this.type = type;
        this.fecha = fecha;
        this.detalle = detalle;
        this.extra_info = extra_info;
        this.is_anulada = is_anulada;
        this.identidad = identidad;
    }

    /**
     * Returns the five characters at indexes 11 to 15 of fecha. A fecha shorter than 16 characters
     * throws StringIndexOutOfBoundsException.
     */
    public String getFecha(){return fecha.substring(11, 16);}

    public boolean getState(){return this.is_anulada;}

    public void setState(boolean isAnulada){this.is_anulada=isAnulada;}

    public String getName(){
        return code;
    }

    public String getIdentidad(){
        return identidad;
    }

    public String getExtra_info(){
        return extra_info;
    }

    public String getValue(){
        // Formatting uses the default locale, so 12500 becomes "12,500" in an English locale and
        // "12.500" where dots group digits.
        return NumberFormat.getIntegerInstance().format(value);
    }

    /**
     * This is the raw amount for arithmetic, unlike the formatted text from getValue.
     */
    public int getIntValue(){
        return value;
    }

    public ArrayList<String> getDetalle2(){
        ArrayList<String> list = new ArrayList<>();
        try{
            JSONArray items = new JSONArray(detalle);
            // Each element is read as an object with NmbItem and PrcItem. For
            // {"NmbItem":"Pan","PrcItem":1500}, the line is "Pan", then six spaces, then "$1,500"
            // in an English locale. A bad element ends the list at that point.
            for(int i=0; i<items.length(); i++){
                JSONObject jo = items.getJSONObject(i);
                String name = jo.getString("NmbItem");
                int price = jo.getInt("PrcItem");
                list.add(name+"      $"+NumberFormat.getIntegerInstance().format(price));
            }

        }catch (JSONException e){
            // Malformed detail: return the lines parsed so far
        }
        return list;
    }

    public String getType(){
        return type;
    }

    private String leftRightAlign(String text1, String text2, String text3){
        String returnText = text1+text2;
        if (returnText.length()<38){
            returnText = text1 + new String(new char[38-text1.length()-text2.length()]).replace("\0", " ") + text2 + new String(new char[38-text1.length()-text2.length()]).replace("\0", " ") + text3;
        }
        return returnText;
    }

}
