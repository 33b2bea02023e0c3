/*
 * Holds one ad entry parsed from a comma-separated line and passes it between Android components
 * as a Parcelable. The string constructor builds the image file name and its path under a
 * directory. writeToParcel and the private Parcel constructor must handle the seven fields in the
 * same order, because a Parcel is read back sequentially. CREATOR is what Android uses to rebuild
 * single instances and arrays from a Parcel.
 */
package com.dradetor.mobile.library.adhelper.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ADItem implements Parcelable{
    private String fileName;//圖檔名稱
    private String fullPahtFileName;//完整檔名
    private int indexOrder;//第幾個
    private  int firstShow;//第一次顯示
    private  int showPercent;//顯示機率
    private  int clickType;//點擊後要開什麼
    private String toDo;//動作    fileName,indexOrder,firstShow,showPercent,clickType,toDo


    public ADItem(){

    }
    /**
     * Expects at least six comma-separated fields: name, index, first show, show percent, click
     * type and action. Fewer fields throw ArrayIndexOutOfBoundsException, and a non-integer in
     * fields 1 to 4 throws NumberFormatException. Example: msg "ad1,2,0,50,1,x" with dir "/d"
     * gives fileName "ad1-640-100.png" and full path "/d/ad1-640-100.png".
     */
    public ADItem(String msg,String dir){
        String[] fields = msg.split(",");
        this.fileName = String.format("%s-640-100.png",fields[0]);
        this.fullPahtFileName = String.format("%s/%s",dir,this.fileName);
        this.indexOrder = Integer.parseInt(fields[1]);
        this.firstShow = Integer.parseInt(fields[2]);
        this.showPercent = Integer.parseInt(fields[3]);
        this.clickType = Integer.parseInt(fields[4]);
        // Only the sixth piece is kept, so any text after a further comma is dropped.
        this.toDo = fields[5];
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(this.fileName);//第1個，字串
        parcel.writeString(this.fullPahtFileName);
        parcel.writeInt(this.indexOrder);//第3個，整數
        parcel.writeInt(this.firstShow);
        parcel.writeInt(this.showPercent);
        parcel.writeInt(this.clickType);
        parcel.writeString(this.toDo);
    }

    public final static Parcelable.Creator<ADItem> CREATOR=new Parcelable.Creator<ADItem>() {
        @Override
        public ADItem createFromParcel(Parcel parcel) {
            //反序列化, 重構整個Class物件, 因為讀取的順序是先進先出, 因此讀取的順序要跟寫入的順序一樣
            return new ADItem(parcel);//反序列化完成
        }

        @Override
        public ADItem[] newArray(int i) {
            return new ADItem[i];
        }
    };

    /**
     * Reads in exactly the writeToParcel order: two strings, four ints, then one string. Changing
     * either side without the other shifts every later field.
     */
    private ADItem(Parcel parcel){
        //反序列化
        this.fileName = parcel.readString();
        this.fullPahtFileName = parcel.readString();
        this.indexOrder = parcel.readInt();
        this.firstShow = parcel.readInt();
        this.showPercent = parcel.readInt();
        this.clickType = parcel.readInt();
        this.toDo = parcel.readString();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFullPahtFileName() {
        return fullPahtFileName;
    }

    public void setFullPahtFileName(String fullPahtFileName) {
        this.fullPahtFileName = fullPahtFileName;
    }

    public int getIndexOrder() {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder) {
        this.indexOrder = indexOrder;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public void setFirstShow(int firstShow) {
        this.firstShow = firstShow;
    }

    public int getShowPercent() {
        return showPercent;
    }

    public void setShowPercent(int showPercent) {
        this.showPercent = showPercent;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getToDo() {
        return toDo;
    }

    public void setToDo(String toDo) {
        this.toDo = toDo;
    }

}
