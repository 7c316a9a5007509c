/*
 * Wraps one row view and looks up its child views by id on demand. Each getter searches once,
 * keeps the result in its own field and returns that field on later calls, so repeated access
 * skips findViewById.
 */
package com.oblevel.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.oblevel.telua.R;

public class ViewCache {
    /**
     * Root whose descendants every getter searches; fixed at construction.
     */
    private View baseView;  
    private TextView nickName;  
    private TextView nickName1;
    private TextView age;  
    private ImageView imgSex;  
    private ImageView online;
    private TextView location;  
    private TextView description; 
    private ImageView imageView;
    
    public ViewCache(View baseView) {  
        this.baseView = baseView;  
    }  
  
    public TextView getNickName() {  
        // A search that finds nothing leaves the field null, so the next call searches again
        // instead of caching the miss.
        if (nickName == null) {  
            nickName = (TextView) baseView.findViewById(R.id.nickName);  
        }  
        return nickName;  
    }  
    
    /**
     * Reads id nickName1111 and caches it apart from the nickName field.
     */
    public TextView getNickName111() {  
        if (nickName1 == null) {  
            nickName1 = (TextView) baseView.findViewById(R.id.nickName1111);  
        }  
        return nickName1;  
    } 
  
    public TextView getAge() {  
        if (age == null) {  
            age = (TextView) baseView.findViewById(R.id.age);  
        }  
        return age;  
    }  
    
    public ImageView getImgSex() {  
        if (imgSex == null) {  
            imgSex = (ImageView) baseView.findViewById(R.id.imgsex);  
        }  
        return imgSex;  
    }  
    
    public ImageView getImgOnline(){
    	if (online == null) {
        	online = (ImageView) baseView.findViewById(R.id.imgonline);
        }
    	return online;
    }
  
    public TextView getLocation() {  
        if (location == null) {  
            location = (TextView) baseView.findViewById(R.id.location);  
        }  
        return location;  
    }  
    
    public TextView getDescription() {  
        if (description == null) {  
            description = (TextView) baseView.findViewById(R.id.description);  
        }  
        return description;  
    }  
    
    /**
     * Reads id img; like every getter here, the cast fails if that id belongs to a view of another
     * type.
     */
    public ImageView getImageView() {  
        if (imageView == null) {  
        	imageView = (ImageView) baseView.findViewById(R.id.img);  
        }  
        return imageView;  
    }
    
}
