package com.renlario.childrenpalace.app.vo;

import java.io.Serializable;

/**
 * One record of the beans list of a card.
 */
public class BeansVo implements Serializable {

	private static final long serialVersionUID = 1L;
}
