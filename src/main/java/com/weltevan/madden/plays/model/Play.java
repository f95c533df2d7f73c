/*
 * Play adds a URL string to the shared playbook fields.
 */
package com.weltevan.madden.plays.model;

public class Play extends PlaybookBase
{
   String url;


   public String getUrl()
   {
      return url;
   }


   public void setUrl(String url)
   {
      this.url = url;
   }

   
}
