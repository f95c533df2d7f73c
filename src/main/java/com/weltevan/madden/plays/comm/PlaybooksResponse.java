package com.weltevan.madden.plays.comm;

import com.weltevan.madden.plays.model.Playbook;

import java.util.List;

/**
 * Response body for the playbook list and for search results; count is an Integer, so it is null
 * when the reply omits it.
 */
public class PlaybooksResponse extends BaseResponse
{
   private Integer count;
   
   private List<Playbook> playbooks;

   
   
   public Integer getCount()
   {
      return count;
   }


   public List<Playbook> getPlaybooks()
   {
      return playbooks;
   }
}
