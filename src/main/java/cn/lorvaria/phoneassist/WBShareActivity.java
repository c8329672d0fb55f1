/*
 * Empty subclass of Umeng's WBShareCallBackActivity; all share callback handling is inherited
 * unchanged.
 */
package cn.lorvaria.phoneassist;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity
{
}
