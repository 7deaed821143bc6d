/*
 * Plain carrier for one render's page number, output file name and native result code, passed from
 * RenderTask's background work to its completion callback.
 */
package com.TalmeLia;

public class RenderResult {
	
	private Integer pageNo;
	private String filePath;
	private int result;
	
	public int getResult(){
		return result;
	}
	public void setPageNo(Integer pageNo){
		this.pageNo = pageNo;
	}
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	public void setResult(int result){
		this.result = result;
	}
	public String getFilePath(){
		return filePath;
	}
	
	public Integer getPageNo(){
		return pageNo;
	}

}
