package com.quateria.smartsocket.util;

/**成功或错误返回码
 * @use 用于检测接口返回结果，进行相应提示与响应
 */
public class ResultCode {

	/**成功
	 */
	public static final int SUCCESS = 0;

	/**接口调用失败 
	 * */
	public static final int CALL_INTERFACE_ERROR = 1;
	/**
	 * 电话已注册
	 */
	public static final int PHONE_IS_REGISTERED = 2;
	/**
	 * 发送短信失败
	 */
	public static final int SEND_SMS_FAILED = 3;
	/**
	 * 验证码无效
	 */
	public static final int VERIFICATION_CODE_INVALID = 4;

	/**
	 * 验证码错误
	 */
	public static final int VERIFICATION_CODE_ERROR = 5;
	/**
	 * 账号不存在
	 */
	public static final int ACCOUNT_NOT_EXIST = 6;
	/**
	 * 密码错误
	 */
	public static final int PASSWORD_ERROR = 7;

	/**
	 * 设备已添加
	 */
	public static final int DEVICE_IS_ADDED = 8;

	/**
	 * 设备没有连接
	 */
	public static final int DEVICE_NOT_CONNECTED = 9;

	/**
	 * 数量已满
	 */
	public static final int NUMBER_FULL = 10;

	/**
	 * 已经是最新版本
	 */
	public static final int APP_ALREADY_LATEST_VERSION = 11;


	/**
	 * socket连接错误码
	 */
	public static class SocketCode {

		/**
		 * 成功
		 */
		public static final int SUCCESS = 0;
		/**
		 * 失败
		 */
		public static final int FAIL = 1;
		/**
		 * 重复添加探测器
		 */
		public static final int REPEAT_ADD_DETECTOR = 2;
		/**
		 * 探测器数量已满
		 */
		public static final int DETECTOR_IS_FULL = 3;

		/**
		 * 设备未连接
		 */
		public static final int DEVICE_NOT_CONNECTED = 101;

	}


}
