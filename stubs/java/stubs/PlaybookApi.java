/*
 * Stand-in for the playbook REST API, which can't be had here: a small working server on this
 * machine that answers PlaybookService's six calls as application/json from stubs/data/playbooks.json
 * and serves each play's placeholder image from stubs/data/images. routeHere() points the JVM's
 * http proxy at it, so the app's own base URL reaches it with no code change.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaybookApi
{
   private static final Path DATA = Path.of("stubs", "data");

   /** Each review received: play, rating, title, comments and user. */
   public final List<Map<String, String>> reviews = new CopyOnWriteArrayList<Map<String, String>>();

   private final JsonArray playbooks;

   private final HttpServer server;


   public PlaybookApi() throws IOException
   {
      playbooks = JsonParser.parseString(Files.readString(DATA.resolve("playbooks.json")))
            .getAsJsonObject().getAsJsonArray("playbooks");
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/playbooks/api/", this::answer);
      server.createContext("/playbooks/images/", this::image);
      server.start();
   }


   /** Sends the JVM's plain http traffic, the app's base URL among it, to this server. */
   public void routeHere()
   {
      System.setProperty("http.proxyHost", "localhost");
      System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
   }


   public void stop()
   {
      server.stop(0);
   }


   private void answer(HttpExchange exchange) throws IOException
   {
      String[] call = exchange.getRequestURI().getPath().substring("/playbooks/api/".length()).split("/");
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      JsonObject reply = new JsonObject();
      switch (call[0])
      {
         case "":
            list(reply, "playbooks", playbooks);
            break;
         case "search":
            JsonArray found = new JsonArray();
            String wanted = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            for (JsonElement playbook : playbooks)
            {
               if (name(playbook).toLowerCase(Locale.ROOT).contains(wanted))
               {
                  found.add(playbook);
               }
            }
            list(reply, "playbooks", found);
            break;
         case "playbook":
            list(reply, "formations", children(playbooks, call, "formations"));
            break;
         case "formation":
            list(reply, "packages", children(all("formations"), call, "packages"));
            break;
         case "plays":
            list(reply, "plays", children(all("packages"), call, "plays"));
            if (reply.size() > 0)
            {
               reply.addProperty("baseUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/playbooks/images/");
            }
            break;
         case "playReview":
            JsonObject play = byId(all("plays"), query.get("playId"));
            if (play != null)
            {
               reviews.add(query);
               reply.addProperty("message", "Thanks " + query.get("user") + ", your review of " + name(play) + " is saved");
            }
            break;
         default:
      }
      if (reply.size() == 0)
      {
         send(exchange, 404, "application/json", "{\"success\":false,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
         return;
      }
      reply.addProperty("success", true);
      send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
   }


   private void image(HttpExchange exchange) throws IOException
   {
      String file = Path.of(exchange.getRequestURI().getPath()).getFileName().toString();
      Path png = DATA.resolve("images").resolve(file);
      if (Files.isRegularFile(png))
      {
         send(exchange, 200, "image/png", Files.readAllBytes(png));
      }
      else
      {
         send(exchange, 404, "image/png", new byte[0]);
      }
   }


   /** The list childList of the item in items whose id is call[1]; null if there is none. */
   private static JsonArray children(JsonArray items, String[] call, String childList)
   {
      JsonObject parent = byId(items, call.length > 1 ? call[1] : null);
      return parent == null ? null : parent.getAsJsonArray(childList);
   }


   /** Every object held under the key list, at any depth. */
   private JsonArray all(String list)
   {
      JsonArray found = new JsonArray();
      collect(playbooks, list, found);
      return found;
   }


   private static void collect(JsonElement element, String list, JsonArray found)
   {
      if (element.isJsonArray())
      {
         for (JsonElement item : element.getAsJsonArray())
         {
            collect(item, list, found);
         }
      }
      else if (element.isJsonObject())
      {
         for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
         {
            if (entry.getKey().equals(list))
            {
               found.addAll(entry.getValue().getAsJsonArray());
            }
            collect(entry.getValue(), list, found);
         }
      }
   }


   private static JsonObject byId(JsonArray items, String id)
   {
      for (JsonElement item : items)
      {
         if (item.getAsJsonObject().get("id").getAsString().equals(id))
         {
            return item.getAsJsonObject();
         }
      }
      return null;
   }


   private static String name(JsonElement item)
   {
      return item.getAsJsonObject().get("name").getAsString();
   }


   /** Puts the rows, their nested lists left out, and their count into reply; nothing if rows is null. */
   private static void list(JsonObject reply, String key, JsonArray rows)
   {
      if (rows == null)
      {
         return;
      }
      JsonArray flat = new JsonArray();
      for (JsonElement row : rows)
      {
         JsonObject copy = new JsonObject();
         for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet())
         {
            if (field.getValue().isJsonPrimitive())
            {
               copy.add(field.getKey(), field.getValue());
            }
         }
         flat.add(copy);
      }
      reply.addProperty("count", flat.size());
      reply.add(key, flat);
   }


   private static Map<String, String> query(String raw)
   {
      Map<String, String> values = new HashMap<String, String>();
      if (raw != null)
      {
         for (String pair : raw.split("&"))
         {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                  kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
         }
      }
      return values;
   }


   private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
   {
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody())
      {
         out.write(body);
      }
   }
}
