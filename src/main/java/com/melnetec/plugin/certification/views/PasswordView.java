package com.melnetec.plugin.certification.views;

/**
 * Contract for password inputs. Its listener type comes from GridPasswordView, so implementers
 * depend on that class.
 */
interface PasswordView {
	/**
	 * 清除密码
	 */
	void clearPassword();

	/**
	 * 设置密码文本
	 *
	 * @param text 密码文本
	 */
	void setPassword(String text);

	/**
	 * 设置密码可见性
	 *
	 * @param visible 密码可见性
	 */
	void setPasswordVisibility(boolean visible);

	/**
	 * 反转密码可见性
	 */
	void togglePasswordVisibility();

	/**
	 * 设置密码变化监听
	 *
	 * @param listener 监听器
	 */
	void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

	/**
	 * 设置密码类型
	 *
	 * @param passwordType 密码类型
	 */
	void setPasswordType(PasswordType passwordType);

	/**
	 * 获取密码文本
	 *
	 * @return 密码
	 */
	String getPassWord();
}
