/*
 * Builds display marks that pair a text with a color and a background by position. getItemMarks
 * turns up to four strings into new ItemMark objects, giving the one at index i colors[i] and
 * drawables[i].
 */
package com.mobile.btyouxi.bean;

import com.mobile.btyouxi.R;

import java.util.ArrayList;
import java.util.List;

public class ItemMark {
    /**
     * Position i here goes with position i in drawables; both arrays need at least four entries to
     * match the cap in getItemMarks.
     */
    public int[] colors ={
            R.color.game_detail_label1,R.color.game_detail_label2,R.color.game_detail_label3,R.color.game_detail_label4
    };
    /**
     * Instance fields, so every ItemMark, including each one getItemMarks creates, builds its own
     * copies of both arrays.
     */
    public int[] drawables={
            R.drawable.game_classfy_blue_bg,R.drawable.game_classfy_chengse_bg,R.drawable.game_classfy_zise_bg,R.drawable.game_classfy_lvse_bg
    };
    private String  content;
    private int color;
    private int drawble;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDrawble() {
        return drawble;
    }

    public void setDrawble(int drawble) {
        this.drawble = drawble;
    }

    /**
     * 根据数据 生成 ItemMark
     */
    public List<ItemMark> getItemMarks(String[] tabs){
        // A null tabs array yields this empty list rather than null.
        List<ItemMark> lists =  new ArrayList<ItemMark>();
        if(tabs!=null){
            // Caps the count at four to stay within the arrays: six tabs give four marks, two tabs
            // give two marks using the first two colors and drawables.
            int lenth = tabs.length>4 ? 4:tabs.length;
            for(int i = 0;i<lenth;i++){
                ItemMark itemMark  = new ItemMark();
                itemMark.setColor(colors[i]);
                // A null entry in tabs becomes a mark whose content is null.
                itemMark.setContent(tabs[i]);
                itemMark.setDrawble(drawables[i]);
                lists.add(itemMark);
            }
        }
        return  lists;
    }
}
