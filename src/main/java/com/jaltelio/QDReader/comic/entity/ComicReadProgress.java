/*
 * A mutable holder for one comic reading position: the user (uin), comic, section, picture,
 * vertical offset, timestamp and the section index. It can be built empty and filled through
 * setters, or built in one call with the 14-argument constructor. Getters and setters read and
 * write the fields directly without checks. Most fields are also public, so they can be changed
 * without the accessors.
 */
package com.jaltelio.QDReader.comic.entity;

import java.util.List;

public class ComicReadProgress{
	public ComicReadProgress() {}

	/**
	 * Copies each argument into its field. The sectionIndex argument goes into mSectionIndex. The
	 * byte array is stored as the same reference, so later changes to the caller's array show up
	 * here. sectionReadedList is not set.
	 */
	public ComicReadProgress(String sectionId,String uin,String comicId, Long _id,String comicName, String sectionName,
			String picId, int picSeq,int offsetY,int type,boolean isSaveServer,byte[] sectionReadeds,long readTs, int sectionIndex) {
		this.sectionId = sectionId;
		this.uin = uin;
		this.comicId = comicId;
		this._id = _id;
		this.comicName = comicName;
		this.sectionName = sectionName;
		this.picId = picId;
		this.picSeq = picSeq;
		this.offsetY = offsetY;
		this.type = type;
		this.isSaveServer = isSaveServer;
		this.sectionReadeds = sectionReadeds;
		this.readTs = readTs;
		this.mSectionIndex = sectionIndex;
	}
	/**
	 * The only private field, so it is reachable only through set_id/get_id. It is a boxed Long,
	 * so it can hold null, which it does after the no-arg constructor.
	 */
	private Long _id;
	public String sectionId;
	public String uin;
	public String comicId;
	public String comicName;
	public String sectionName;
	public String picId;
	public int picSeq;
	public int offsetY;
	public int type;
	public boolean isSaveServer;//是否同步到服务器
	public byte[] sectionReadeds;
	/**
	 * No constructor or accessor in this class assigns this list, so it stays null unless a caller
	 * writes the public field.
	 */
	public List<ComicSectionReaded> sectionReadedList;
	/**
	 * Stays 0 when the no-arg constructor is used and setReadTs is never called.
	 */
	public long readTs = 0;
	public int mSectionIndex;
	public String getUin(){
		return uin;
	}
	
	public void setUin(String uin){
		this.uin = uin;
	}
	
	public String getComicId(){
		return comicId;
	}
	
	public void setComicId(String comicId){
		this.comicId = comicId;
	}
	public String getComicName(){
		return comicName;
	}
	
	public void setComicName(String comicName){
		this.comicName = comicName;
	}
	
	public String getSectionId(){
		return sectionId;
	}
	
	public void setSectionId(String sectionId){
		this.sectionId = sectionId;
	}
	
	public String getSectionName(){
		return sectionName;
	}
	
	public void setSectionName(String sectionName){
		this.sectionName = sectionName;
	}
	
	public String getPicId(){
		return picId;
	}
	
	public void setPicId(String picId){
		this.picId = picId;
	}
	
	public int getPicSeq(){
		return picSeq;
	}
	
	public void setPicSeq(int picSeq){
		this.picSeq = picSeq;
	}
	
	public int getOffsetY(){
		return offsetY;
	}
	
	public void setOffsetY(int offsetY){
		this.offsetY = offsetY;
	}
	
	public int getType(){
		return type;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public boolean getIsSaveServer(){
		return isSaveServer;
	}
	
	public void setIsSaveServer(boolean isSaveServer){
		this.isSaveServer = isSaveServer;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes by the caller change this object's
	 * data.
	 */
	public byte[] getSectionReadeds(){
		return sectionReadeds;
	}

	public void setSectionReadeds(byte[] sectionReadeds){
		this.sectionReadeds = sectionReadeds;
	}
	
	public long getReadTs(){
		return readTs;
	}
	
	public void setReadTs(long readTs){
		this.readTs = readTs;
	}
	
	public int getMSectionIndex() {
		return mSectionIndex;
	}
	public void setMSectionIndex(int mSectionIndex) {
		this.mSectionIndex = mSectionIndex;
	}
	
	
	public void set_id(Long _id) {
		this._id = _id;
	}
	
	public Long get_id() {
		return _id;
	}
}
