/*
 * Response body for the packages request, deserialized by PlaybookService.getPackages into a count
 * and a list of packages; the count is stored separately and nothing here keeps it equal to the
 * list size.
 */
package com.weltevan.madden.plays.comm;

import com.weltevan.madden.plays.model.Package;

import java.util.List;

public class PackagesResponse extends BaseResponse
{
   private Integer count;
   
   private List<Package> packages;

   
   
   public Integer getCount()
   {
      return count;
   }

   
   public void setCount(Integer count)
   {
      this.count = count;
   }


   public List<Package> getPackages()
   {
      return packages;
   }


   public void setPackages(List<Package> packages)
   {
      this.packages = packages;
   }

   
   
}
