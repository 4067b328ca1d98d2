package com.soltato.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * 그리드 아이템 단위 셀에서 컨트롤을 바인딩 시켜주는 클래스
 */
public final class ItemViewBinder {

    private Hashtable data;

    public ItemViewBinder() {
        data = null;
    }

    static private ItemViewBinder instance = null;

    /**
     * Creates the shared instance on first call. Its data is shared by every caller.
     */
    public static ItemViewBinder getInstance() {
        if(instance == null) {
            instance = new ItemViewBinder();
        }
        return instance;
    }

    /**
     * 아이템 단위 셀에 대한 데이타를 설정한다.
     * @param data 아이템 단위 셀에 대한 데이타.
     */
    public final void setData(Hashtable data) {
        // Stores the table itself, so later changes to it show in the next bindView.
        this.data = data;
    }

    private String getString(String key) {
        return (String) data.get(key);
    }

    private Object getNestedValue(String key, String nestedKey) {
        // The value under key must be a Hashtable. A missing key gives null, so that image is
        // skipped.
        if(data.containsKey(key)) {
            return ((Hashtable) data.get(key)).get(nestedKey);
        }
        return null;
    }

    /**
     * View에 대한 컨트롤을 데이타를 바인딩 시킨다.
     * 미리 정의된 명명 규칙에 따라서 View와 데이타를 바인딩 한다.
     * 데이타의 경우 setData를 이용하여 설정한다.
     *
     * TextView ID : text1, text2, text3
     * ImageView ID : image1, image2, image3
     *
     * @param context 리소스를 조회할 Context
     * @param view 컨트롤을 바인딩할 View
     */
    public final void bindView(Context context, View view) {
        // Any exception, such as a missing view or a value of the wrong type, ends binding at that
        // point, and views after it keep their previous content.
        try {
            // With no data set, the view is left untouched.
            if (data != null) {
                TextView textView1 = (TextView) view.findViewById(PatternGrid.getIdResource(context, "text1"));
                textView1.setText(getString("text1"));

                TextView textView2 = (TextView) view.findViewById(PatternGrid.getIdResource(context, "text2"));
                textView2.setText(getString("text2"));

                TextView textView3 = (TextView) view.findViewById(PatternGrid.getIdResource(context, "text3"));
                textView3.setText(getString("text3"));

                ImageView imageView1 = (ImageView) view.findViewById(PatternGrid.getIdResource(context, "image1"));
                ImageView imageView2 = (ImageView) view.findViewById(PatternGrid.getIdResource(context, "image2"));
                ImageView imageView3 = (ImageView) view.findViewById(PatternGrid.getIdResource(context, "image3"));

                bindImage(context, "image1", imageView1);
                bindImage(context, "image2", imageView2);
                bindImage(context, "image3", imageView3);
            }
        } catch (Exception ex) {
            // 바인딩 중 발생한 오류는 무시한다.
        }
    }

    private void bindImage(Context context, String key, ImageView imageView) {
        String filename  = (String) getNestedValue(key, "filename");
        Bitmap imageData = (Bitmap) getNestedValue(key, "data");

        // A resource filename wins over bitmap data. With neither, the image view is left
        // unchanged.
        if(filename != null) {

            int id = PatternGrid.getDrawableResource(context, filename);
            imageView.setImageResource(id);

        } else if(imageData != null) {
            imageView.setImageBitmap(imageData);
        }
    }
}
