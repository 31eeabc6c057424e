package com.selrarex.javabuilders;

import com.selrarex.SelraRex;

import org.javabuilders.IValueHandler;

/**
 * Turns an icon name of a JavaBuilders YAML file into the icon com/selrarex/resources/NAME.png.
 */
public class IconAsValueHandler implements IValueHandler {

	@Override
	public Object getValue(String value) {
		return SelraRex.getIconFromResources(value);
	}
}
