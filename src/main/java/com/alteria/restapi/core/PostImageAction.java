package com.alteria.restapi.core;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.alteria.restapi.multipartpost.HttpMultipartPost;
import com.alteria.restapi.multipartpost.IHttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Posts parameters and an optional image to a URL as a multipart request.
 */
public class PostImageAction {

    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
    private final String tag = getClass().getSimpleName();
    private HashMap<String, String> params = new HashMap<String, String>();
    protected ProgressDialog progressDialog;
    ByteArrayOutputStream responseData;
    private String url="";
    /**
     * Set to 0 at the start of each send and to the status once the send completes, so a failed
     * send reads 0.
     */
    private int mCode;
    private Bitmap attachImage = null;
    private String bitmapNameParam;


    public void postCommentByHttpURLConnection(){
            mCode = 0;
            try{
                Log.d(tag, "POST to " + url);

                HttpMultipartPost multipart = new HttpMultipartPost(url);

                // add some parameters
                multipart.addParameter("oauth_token", params.get("oauth_token"));
                multipart.addParameter("rating", params.get("rating"));

                // Comments are sent only when set; oauth_token and rating are always added.
                if(params.get("comments")!=null) {
                    multipart.addParameter("comments", params.get("comments"));
                }

                // add the attached image as PNG bytes
                if(attachImage!=null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 40.
                    attachImage.compress(Bitmap.CompressFormat.PNG, 40, bos);
                    byte[] data = bos.toByteArray();
                    // Field name comes from setImageWithParam; setting the image without a name
                    // leaves it null.
                    multipart.addByteParameter(bitmapNameParam, "photo.png", data);
                }

                // send the request and keep the status code
                multipart.send();
                mCode = multipart.getStatusCode();

            }catch (IOException e) {
                e.printStackTrace();
            }catch (IHttpHelper.DataSizeException e) {
                e.printStackTrace();
            }
    }

    /**
     * A null image means no file part is sent.
     */
    public void setImageWithParam(String name, Bitmap image){
        bitmapNameParam = name;
        attachImage = image;
    }

    public void setParams(String name, String value){
        // Setting the same name again replaces the earlier value.
        params.put(name, value);
    }

    public void setUrl(String u){
        url = u;
    }

    public int getStatusCode(){
        return mCode;
    }

}
