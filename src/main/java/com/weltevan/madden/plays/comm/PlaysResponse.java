package com.weltevan.madden.plays.comm;

import com.weltevan.madden.plays.model.Play;

import java.util.List;

/**
 * Response body for a package's plays; count is an Integer, so it is null when
 * the reply omits it.
 */
public class PlaysResponse extends BaseResponse
{
   private Integer count;
   
   private List<Play> plays;

   /** Prefix of each play's image url. */
   private String baseUrl;
   
   
   public Integer getCount()
   {
      return count;
   }


   public List<Play> getPlays()
   {
      return plays;
   }


   public String getBaseUrl()
   {
      return baseUrl;
   }
}
