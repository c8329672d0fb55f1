/*
 * Adds nothing to AvatarClickListener; all of the tap handling comes from that base class.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's own avatar.
 */
class SixthMenuClickListener extends AvatarClickListener {

	SixthMenuClickListener(FindPage page) {
		super(page);
	}
}
