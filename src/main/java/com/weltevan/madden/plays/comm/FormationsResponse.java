package com.weltevan.madden.plays.comm;

import com.weltevan.madden.plays.model.Formation;

import java.util.List;

/**
 * Response body for a playbook's formations; count is an Integer, so it is null when
 * the reply omits it.
 */
public class FormationsResponse extends BaseResponse
{
   private Integer count;
   
   private List<Formation> formations;

   
   
   public Integer getCount()
   {
      return count;
   }


   public List<Formation> getFormations()
   {
      return formations;
   }
}
