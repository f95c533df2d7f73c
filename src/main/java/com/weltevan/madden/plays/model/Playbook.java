package com.weltevan.madden.plays.model;

/*******************************************************************************
 * A playbook is a collection of formations, each of which holds packages
 * of plays.
 *
 ******************************************************************************/
public class Playbook extends PlaybookBase
{
   
   
}
