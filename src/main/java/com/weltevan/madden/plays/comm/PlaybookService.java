/*
 * Wraps a single shared RestTemplate with Gson JSON support to fetch playbooks, formations,
 * packages and plays, search playbooks and send play reviews. Each call builds a URL template
 * under BASE_URL, fills its placeholders from a map, and deserializes the reply into a
 * BaseResponse subclass that callers cast to the concrete type. Browsing runs playbook id to
 * formations, formation id to packages, and package id to plays.
 */
package com.weltevan.madden.plays.comm;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PlaybookService
{
   private static final String BASE_URL = "http://api.example/playbooks/api/";
   
   /**
    * Created eagerly when the class loads, so every getInstance caller shares one RestTemplate.
    */
   private static final PlaybookService INSTANCE = new PlaybookService();
   
   private RestTemplate restTemplate;
   
   
   protected PlaybookService()
   {
      restTemplate = new RestTemplate();
      // Appended after RestTemplate's default converters, which are tried first when reading a
      // response.
      restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
   }
   
   
   public static PlaybookService getInstance()
   {
      return INSTANCE;
   }
   
   
   public BaseResponse getPlaybooks()
   {
      return restTemplate.getForObject(BASE_URL, PlaybooksResponse.class);
   }

   
   /**
    * The {id} placeholder is filled from the map key "id", so playbookId 7 requests BASE_URL
    * followed by "playbook/7".
    */
   public BaseResponse getFormations(int playbookId)
   {
      String url = BASE_URL + "playbook/{id}";
      HashMap<String, Object> req = new HashMap<String, Object>();
      req.put("id", playbookId);
      return restTemplate.getForObject(url, FormationsResponse.class, req);
   }

   
   public BaseResponse getPackages(int formationId)
   {
      String url = BASE_URL + "formation/{id}";
      HashMap<String, Object> req = new HashMap<String, Object>();
      req.put("id", formationId);
      return restTemplate.getForObject(url, PackagesResponse.class, req);
   }

   
   public BaseResponse getPlays(int packageId)
   {
      String url = BASE_URL + "plays/{id}";
      HashMap<String, Object> req = new HashMap<String, Object>();
      req.put("id", packageId);
      return restTemplate.getForObject(url, PlaysResponse.class, req);
   }

   
   /**
    * RestTemplate encodes the query value as it expands {query}, so spaces and symbols in the
    * search text reach the server escaped.
    */
   public BaseResponse search(String query)
   {
      String url = BASE_URL + "search?query={query}";
      HashMap<String, Object> req = new HashMap<String, Object>();
      req.put("query", query);
      return restTemplate.getForObject(url, PlaybooksResponse.class, req);
   }

   
   /**
    * Sends the review as a GET whose query parameters come from the map; each map key must match a
    * placeholder name, though insertion order does not matter.
    */
   public BaseResponse postPlayReview(int playId, float rating, String title, String comments, String username)
   {
      String url = BASE_URL + "playReview?playId={playId}&rating={rating}&comments={comments}&title={title}&user={user}";
      HashMap<String, Object> req = new HashMap<String, Object>();
      req.put("playId", playId);
      req.put("rating", rating);
      req.put("comments", comments);
      req.put("user", username);
      req.put("title", title);
      return restTemplate.getForObject(url, BaseResponse.class, req);
   }
   
   
   /**
    * Serializes obj with a fresh Gson and tags the body as application/json, logging the JSON at
    * debug level.
    */
   private HttpEntity<String> toJsonRequest(Object obj)
   {
      String json = new Gson().toJson(obj);
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      HttpEntity<String> entity = new HttpEntity<String>(json, headers);
      
      Log.d("PlayBookService", "json: " + json);
      
      return entity;
   }
}
