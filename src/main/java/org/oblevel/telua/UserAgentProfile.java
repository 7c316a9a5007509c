/*
 * Filled by SipdroidEngine.processResponse on every challenge; null before the first one.
 */
package org.oblevel.telua;

// 帐号资料: 服务器在摘要认证里给出的 realm
public class UserAgentProfile {
	public String realm;
}
