{
  "version": 0,
  "host": "",
  "zipVersion": 0,
  "dianpingRoi": "",
  "mainCategories": [
    {"name": "Food", "image": "", "url": "/searchv3/poi?q=Food", "type": "poi"},
    {"name": "Express", "image": "", "url": "/searchv3/poi?q=Express", "type": "poi"},
    {"name": "Taxi", "image": "", "url": "/searchv3/poi?q=Taxi", "type": "poi"},
    {"name": "Hospital", "image": "", "url": "/searchv3/poi?q=Hospital", "type": "poi"},
    {"name": "Hotels", "image": "", "url": "/searchv3/poi?q=Hotel", "type": "poi"},
    {"name": "Movies", "image": "", "url": "/searchv3/poi?q=Cinema", "type": "poi"}
  ],
  "subCategories": [
    {"name": "Telecom", "url": "/searchv3/poi?q=Telecom", "type": "poi"},
    {"name": "Bank", "url": "/searchv3/poi?q=Bank", "type": "poi"},
    {"name": "Insurance", "url": "/searchv3/poi?q=Insurance", "type": "poi"}
  ],
  "services": [],
  "hotWords": [
    {"q": "Express", "url": "/searchv3/poi?q=Express"},
    {"q": "Bank", "url": "/searchv3/poi?q=Bank"}
  ],
  "hotShops": [
    {"name": "China Mobile Customer Service", "tel": "10086"},
    {"name": "China Unicom Customer Service", "tel": "10010"}
  ],
  "collection": {
    "hasFav": false,
    "index": "/searchv3/poi?q=favorite",
    "category": []
  }
}
