package com.sellalor.net;

/**
 * @功能: 网络消息处理接口
 */
public interface NetHandler {
	/**
	 * @功能：网络请求异常
	 */
	public void netError(Object obj, int errorcode);

	/**
	 * @功能：网络请求应答
	 */
	public void netResponse(Object obj);
}
